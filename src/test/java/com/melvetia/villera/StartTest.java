package com.melvetia.villera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvetia.villera.core.VilleraConstants;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void hostLoadsTheModWritesTheConfigAndAnswersCommands() {
        try (TestHost host = new TestHost()) {
            assertEquals("1.0.0", VilleraConstants.MOD_VERSION);
            assertTrue(Files.exists(Path.of("config/villera/villera.json")));
            class_3222 steve = host.join("Steve", 0);
            assertTrue(host.run(steve, "/villera balance").contains("0"));
        }
        assertTrue(Files.exists(Path.of("world/villera/economy.json")));
    }
}

package com.melvetia.villera.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** "Villera" adlı SLF4J kaydedicisinin ince sarmalayıcısı; mesajlar {} yer tutucularıyla biçimlenir. */
public final class VilleraLogger {
    private static final Logger LOGGER = LoggerFactory.getLogger(VilleraConstants.MOD_NAME);

    private VilleraLogger() {
    }

    public static void info(String message, Object... args) { LOGGER.info(message, args); }

    public static void error(String message, Object... args) { LOGGER.error(message, args); }
}

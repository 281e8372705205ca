// Stand-in for Minecraft's DamageSource (class_1282): a plain damage source.
package net.minecraft;

public class class_1282 {
}

// Stand-in for Minecraft's DefaultedRegistry (class_7922): a registry whose getId falls back to a default id.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
}

// Stand-in for Minecraft's DefaultedList (class_2371): a fixed-size list that refuses null.
package net.minecraft;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Objects;

public class class_2371<E> extends AbstractList<E> {
    private final Object[] elements;
    private final E defaultValue;

    private class_2371(int size, E defaultValue) {
        this.elements = new Object[size];
        this.defaultValue = defaultValue;
        Arrays.fill(elements, defaultValue);
    }

    /** Stand-in helper (DefaultedList.ofSize). */
    public static <E> class_2371<E> ofSize(int size, E defaultValue) { return new class_2371<>(size, Objects.requireNonNull(defaultValue)); }

    @SuppressWarnings("unchecked")
    @Override public E get(int index) { return (E) elements[index]; }

    @Override
    public E set(int index, E element) {
        E old = get(index);
        elements[index] = Objects.requireNonNull(element);
        return old;
    }

    @Override public int size() { return elements.length; }

    @Override public void clear() { Arrays.fill(elements, defaultValue); }
}

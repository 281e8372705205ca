// Stand-in for DataFixerUpper's Applicative: here it only combines boxed values with a function (for Products).
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F, Mu> {
    /** Stand-in helper: one box whose value is the function applied to the values of the given boxes, in order. */
    <R> App<F, R> apN(List<? extends App<F, ?>> values, Function<Object[], R> function);
}

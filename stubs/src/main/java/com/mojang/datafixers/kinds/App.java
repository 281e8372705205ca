// Stand-in for DataFixerUpper's App: a value of kind F, boxed for the record codec builder.
package com.mojang.datafixers.kinds;

public interface App<F, A> {
}

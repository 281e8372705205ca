// Stand-in for DataFixerUpper's Products: the groups of 4 and 5 record fields that apply(instance, constructor) combines.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import java.util.List;

@SuppressWarnings("unchecked")
public interface Products {
    final class P4<F, T1, T2, T3, T4> {
        private final List<App<F, ?>> values;

        public P4(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4) {
            values = List.of(t1, t2, t3, t4);
        }

        public <R> App<F, R> apply(Applicative<F, ?> instance, Function4<T1, T2, T3, T4, R> function) {
            // DataFixerUpper's P4 goes through the instance's ap4. This stub passes all boxes to
            // apN instead, and a[i] is the value of the i-th box.
            return instance.apN(values, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3]));
        }
    }

    final class P5<F, T1, T2, T3, T4, T5> {
        private final List<App<F, ?>> values;

        public P5(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5) {
            values = List.of(t1, t2, t3, t4, t5);
        }

        public <R> App<F, R> apply(Applicative<F, ?> instance, Function5<T1, T2, T3, T4, T5, R> function) {
            return instance.apN(values, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4]));
        }
    }
}

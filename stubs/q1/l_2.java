package q1;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Stands for kotlin.collections.EmptyList: a is the empty list. */
public final class l_2 {
    public static final List<Object> a = CollectionsKt.emptyList();

    private l_2() {
    }
}

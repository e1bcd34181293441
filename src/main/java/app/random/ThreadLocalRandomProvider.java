package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import bb.a_2;

import za.i_2;

public final class ThreadLocalRandomProvider extends a_2 {

    @Override
    public Random c() {
        // The generator belongs to the calling thread, so the returned Random should not be handed
        // to other threads.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        i_2.e(current, "current()");
        return current;
    }

}

package com.baidu.mapapi;

final class i implements Runnable {
    private d.a a_3;

    i(d.a taskHolder) {
        this.a_3 = taskHolder;
    }

    @Override
    public final void run() {
        if (this.a_3.this$0.a == null || this.a_3.c == null) {
            return;
        }
        this.a_3.c.postDelayed(this.a_3.d_3, 3000L);
        d.a taskHolder = this.a_3;
        if (taskHolder.this$0.d_3.j) {
            taskHolder.this$0.d_3.h();
        }
        taskHolder.a++;
        // Updaters run on ticks 20, 40, 60 and so on; at 3000 ms per tick that is once a minute.
        if (taskHolder.a < 20 || taskHolder.a % 20 != 0) {
            return;
        }
        for (U updater : taskHolder.this$0.e_3.f) {
            updater.a();
        }
    }
}

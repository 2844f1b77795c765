/*
 * One pass of a loop driven by aH. When g() returns false, it removes itself from c_3's callbacks
 * and shuts the loop down. Otherwise, while GlobalStore reports running, it calls h() and c() and
 * sleeps for the rest of period b.
 */
package com.baidu.mapapi;

final class t implements Runnable {
    private aH a;

    t(aH loop) {
        this.a = loop;
    }

    @Override
    public final void run() {
        aH.access$600(this.a);
        if (!this.a.g()) {
            this.a.c_3.removeCallbacks(this);
            aH.access$900(this.a);
            this.a.d();
            return;
        }
        if (GlobalStore.issIsRuning()) {
            long currentTimeMillis = System.currentTimeMillis();
            this.a.h();
            this.a.c();
            long endTimeMillis = System.currentTimeMillis();
            // Example: with b at 50 and work taking 20 ms, it sleeps 30 ms; work taking 50 ms or
            // more gives no sleep.
            if (endTimeMillis - currentTimeMillis < this.a.b) {
                try {
                    Thread.sleep(this.a.b - (endTimeMillis - currentTimeMillis));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

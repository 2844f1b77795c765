/*
 * Periodic task that reposts a_3.d_3 after 3 seconds while a_3's outer a and c are both non-null,
 * calls h() when flagged, and counts its runs.
 */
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
        if (this.a_3.this$0.d_3.j) {
            this.a_3.this$0.d_3.h();
        }
        this.a_3.a++;
        // Runs 20, 40, 60 and so on call a() on each updater; all other runs stop here.
        if (this.a_3.a < 20 || this.a_3.a % 20 != 0) {
            return;
        }
        for (U updater : this.a_3.this$0.e_3.f) {
            updater.a();
        }
    }
}

// Stand-in for an internal type of the Baidu map SDK (com.baidu.mapapi): U, an updater that the
// engine's timer (i.java) runs once a minute.
package com.baidu.mapapi;

interface U {

	void a();
}

// Stand-in for an internal type of the sydedex map SDK (com.sydedex.mapapi): U, an updater that the
// engine's timer (i.java) runs once a minute.
package com.sydedex.mapapi;

interface U {

	void a();
}

/*
 * Holds one read-only Int status, which unlike its neighbours cannot be reassigned.
 */
package com.zenlerix.deve.domiserver.model.eventbus

class LoadOrderEvent(val status: Int) {
}

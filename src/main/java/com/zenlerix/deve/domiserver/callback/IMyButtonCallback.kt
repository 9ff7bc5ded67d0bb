/*
 * Receives the adapter position of the row whose swipe button was tapped.
 */
package com.zenlerix.deve.domiserver.callback

interface IMyButtonCallback {
    fun onClick(pos: Int)
}

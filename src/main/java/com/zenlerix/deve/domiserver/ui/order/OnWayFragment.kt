/*
 * An OrderStatusFragment that lists only orders whose orderStatus is 1.
 */
package com.zenlerix.deve.domiserver.ui.order

class OnWayFragment : OrderStatusFragment(1)

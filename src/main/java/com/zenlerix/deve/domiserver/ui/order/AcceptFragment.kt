/*
 * An OrderStatusFragment that lists only orders whose orderStatus is 0.
 */
package com.zenlerix.deve.domiserver.ui.order

class AcceptFragment : OrderStatusFragment(0)

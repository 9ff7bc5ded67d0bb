/*
 * An OrderStatusFragment that lists only orders whose orderStatus is 2.
 */
package com.zenlerix.deve.domiserver.ui.order

class DeliveredFragment : OrderStatusFragment(2)

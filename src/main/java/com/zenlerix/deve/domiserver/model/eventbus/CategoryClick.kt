/*
 * Pairs a success flag with a CategoryModel; both are mutable properties.
 */
package com.zenlerix.deve.domiserver.model.eventbus

import com.zenlerix.deve.domiserver.model.CategoryModel

class CategoryClick( var isSuccess: Boolean,var category: CategoryModel) {
}

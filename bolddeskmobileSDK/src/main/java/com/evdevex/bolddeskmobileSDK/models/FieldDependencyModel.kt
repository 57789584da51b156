/*
 * Links a parent Field to a child Field, with mapping entries and each side's option list.
 */
package com.evdevex.bolddeskmobileSDK.models

data class FieldDependencyModel(
    val fieldDependencyId: Int,
    val parentField: Field,
    val childField: Field,
    val dependencyMapping: List<DependencyMapping>,
    val parentOptions: List<FieldItem>,
    val childOptions: List<FieldItem>
)

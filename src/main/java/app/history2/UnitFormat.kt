/*
 * Mutable numeric range with unit names in singular and plural plus a shape name.
 */
package app.history2

class UnitFormat(
    var minValue: Int,
    var maxValue: Int,
    var unit: String,
    var unitSingular: String,
    var unitPlural: String,
    var shapeName: String
)

package schema

/**
 * One table that Migration8To9 rebuilds: its name, the column definitions of the new table and
 * the comma-separated columns copied from the old one.
 */
data class TableSchema(val name: String, val definition: String, val columns: String)

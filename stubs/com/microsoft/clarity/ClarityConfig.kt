// Stand-in for Microsoft Clarity's ClarityConfig (com.microsoft.clarity), which no registry here
// serves: it only carries the project id given to Clarity.initialize.
package com.microsoft.clarity

data class ClarityConfig(val projectId: String)

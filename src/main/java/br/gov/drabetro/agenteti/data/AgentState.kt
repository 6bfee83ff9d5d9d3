/*
 * Plain data holder for six string fields; equality and copy are generated.
 */
package br.gov.drabetro.agenteti.data

data class AgentState(
    val agentId: String,
    val patrimony: String,
    val model: String,
    val lastSync: String,
    val status: String,
    val appVersion: String
)

package br.gov.drabetro.agenteti.security

import android.content.Context

/**
 * The agent's stored settings and credentials, in the app's private SharedPreferences, so they
 * live across app restarts.
 */
class SecureStore(context: Context) {
    private val prefs = context.getSharedPreferences("agente_ti", Context.MODE_PRIVATE)

    /** True once activation has stored both the agent id and its token. */
    val isActivated: Boolean
        get() = get("agent_id").isNotEmpty() && get("token").isNotEmpty()

    fun get(key: String, default: String = ""): String = prefs.getString(key, default) ?: default
    fun put(key: String, value: String) = prefs.edit().putString(key, value).apply()
    fun getInt(key: String, default: Int): Int = prefs.getInt(key, default)
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
}

/*
 * Accumulates resource amounts in a JSON object keyed first by type and then by currency, ready
 * for toJSON; the companion sums one type of such an object once it is parsed.
 */
package com.quanevo.dominiclub

import org.json.JSONObject

/**
 * Resources by type and currency, in the shape that the club's server and config use:
 * {"COINS":{"FREE":15}}.
 */
class GameRes {
    enum class ResType { COINS, CRYSTALS }

    enum class CurrencyType { FREE }

    private val m_resources = JSONObject()

    fun addResByTypeAndCurrency(resType: ResType, currencyType: CurrencyType, amount: Int) {
        val byCurrency = m_resources.optJSONObject(resType.name) ?: JSONObject().also { m_resources.put(resType.name, it) }
        // A missing entry reads as 0, so adding 15 and then 10 free COINS to an empty object gives
        // {"COINS":{"FREE":25}}.
        byCurrency.put(currencyType.name, byCurrency.optInt(currencyType.name) + amount)
    }

    fun toJSON(): String {
        return m_resources.toString()
    }

    companion object {
        /** The sum over all currencies of one type. */
        fun getResTotalByType(resources: JSONObject, resType: ResType): Int {
            val byCurrency = resources.optJSONObject(resType.name) ?: return 0
            return byCurrency.keys().asSequence().sumOf { byCurrency.optInt(it) }
        }
    }
}

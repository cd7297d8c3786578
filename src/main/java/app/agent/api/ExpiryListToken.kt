package app.agent.api

import app.collection.core.model.Expiry
import util.reflect.TypeToken

/**
 * Keeps the generic ArrayList<Expiry> type, which erasure loses, for Gson.
 */
class ExpiryListToken : TypeToken<ArrayList<Expiry>>()

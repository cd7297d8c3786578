package app.agent.api

import app.model.CustomerInfo
import util.reflect.TypeToken

/**
 * Keeps the generic ArrayList<CustomerInfo> type, which erasure loses, for Gson.
 */
class ExpiryListToken : TypeToken<ArrayList<CustomerInfo>>()

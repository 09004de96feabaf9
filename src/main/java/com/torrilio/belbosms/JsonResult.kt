package com.torrilio.belbosms

import org.json.JSONObject

/** Ergebnis eines JSON-Aufrufs mit verständlicher Fehlermeldung statt eines Absturzes. */
class JsonResult(val json: JSONObject?, val error: String?)

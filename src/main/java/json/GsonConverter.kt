package json

import com.google.gson.Gson

/** Converts stored values to and from JSON with the given Gson. */
class GsonConverter(val gson: Gson)

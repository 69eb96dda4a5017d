/*
 * Names the HTTP status codes the app acts on, with fromCode mapping a raw code back to one.
 */
package jp.welvovan.karte.constants

enum class HttpStatusCode(val code: Int) {

    HTTP_STATUS_CODE_OK(200),
    HTTP_STATUS_CODE_QR_DUPLICATE(204),
    HTTP_STATUS_CODE_BADREQUEST(400),
    HTTP_STATUS_CODE_UNAUTHORIZED(401),
    HTTP_STATUS_CODE_DUPLICATE(409),
    HTTP_STATUS_CODE_REQUEST_ENTITY_TOO_LARGE(413),
    HTTP_STATUS_CODE_INTERNAL_SERVER_ERROR(500),
    HTTP_STATUS_CODE_IN_PAYMENT_MAINTENANCE(503);

    companion object {
        /**
         * Scans values() in order and returns the first entry whose code matches; any other code
         * falls back to HTTP_STATUS_CODE_OK, so fromCode(409) gives HTTP_STATUS_CODE_DUPLICATE,
         * but fromCode(404) also gives HTTP_STATUS_CODE_OK.
         */
        public fun fromCode(code: Int) : HttpStatusCode {
            HttpStatusCode.values().forEach {
                if(it.code == code) {
                    return it
                }
            }
            return HTTP_STATUS_CODE_OK
        }
    }
}

package jp.welvovan.karte.devices.elecom

class ShowReceivingDateErrorAction(private val activity: ElecomActivity) : () -> Unit {
    //region override
    override operator fun invoke() {
        activity.startReceiving()
    }
    //endregion

}

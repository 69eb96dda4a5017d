/*
 * Records the step a new registration has reached as rawValue 0 to 6, with NoStatus at -1 for no
 * step, so each ordinal is rawValue plus one.
 */
package jp.welvovan.karte.constants

enum class NewRegisterStatus(val rawValue: Int) {

    NoStatus(-1),
    NowNewRegister(0),//　新規登録中
    NowPinInput(1),//　取込コード入力中
    NowNewUserInformationRegistration(2), // 問診入力中
    NowNewUserInformationRegistrationCompleted(3), // 問診入力完了後確認ポップアップからの次へ押下時
    NowDisclosureRegistration(4),// 情報開示先登録中
    NowTermsOfService(5),//　利用規約同意中
    NowRegisterPrimaryClinic(6);//　かかりつけ医登録中


}

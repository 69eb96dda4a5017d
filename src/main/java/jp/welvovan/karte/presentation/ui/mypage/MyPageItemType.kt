/*
 * Lists every row kind of the my-page screen, each with a fixed integer rawValue; category rows
 * take a multiple of 100, their items take the following numbers in the same hundred, and the
 * header and footer use negative values.
 */
package jp.welvovan.karte.presentation.ui.mypage

enum class MyPageItemType(val rawValue: Int) {
    // Header.
    Header(-1),
    // Top.
    CategoryTop(100), GoalSetting(101), MailSetting(102), NotificationSettings(103),
    // Clinic.
    CategoryClinic(200), SearchMedicalInstitution(201), RegisterPrimaryClinic(203), EditPrimaryClinic(204),
    // Point.
    CategoryPoint(300), PointHistory(301), PointExchange(302), PointGet(303),
    // Data cooperation.
    CategoryDataCooperation(400), Peripherals(401), HealthConnect(402),
    /**
     * Data cooperation items continue within the 400 range, up to MessageList at 409.
     */
    Dda(403), MynaportalAlignment(404), DisclosureRegister(405), DisclosureList(406),
    CooperatesHistory(407), CooperatesSettings(408), MessageList(409),
    // Other.
    CategoryOther(500), TermsOfService(501), PrivacyPolicy(502), PhrServiceCheckSheet(503),
    // ACCOUNT.
    CategoryAccount(600), UserInfo(601), Contact(602), Withdraw(603), Logout(604), Kencom(605),
    // Payment.
    CategoryPayment(700), Pay(701), CardInfoEdit(702), PaymentHistory(703),
    // Footer.
    Footer(-2);
}

package common

import androidx.annotation.Keep

/** Body of POST /api/v2/patient/rewards/detail (PointUtils.PointRefService); no caller reads its fields. */
@Keep
class RewardDetailResponse

package app.appointment.dao;

import java.util.List;

import app.medical.UserProfile;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * 为表 `myinformation` 提供数据访问方法的 DAO。
 *
 */
@SuppressWarnings({"unchecked", "deprecation"})
public interface MyInformationDao {
    // Each method takes a Continuation and returns Object, so Kotlin callers see these as suspend
    // functions.
    Object saveInformation(UserProfile userProfile, Continuation<? super Unit> $completion);

    Object getInformation(Continuation<? super UserProfile> $completion);

    Object getInformationCount(Continuation<? super Integer> $completion);

    Object getAllInformation(Continuation<? super List<UserProfile>> $completion);

    Object updateInformation(UserProfile userProfile, Continuation<? super Unit> $completion);
}

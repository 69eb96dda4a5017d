// Stands in for the app's backend server, which can't be had here: the reward point calls besides the
// history (RecordRoutes): today's point tasks, the point total and the device uuid, from the user's rewards.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class PointRoutes {
    private PointRoutes() {}

    private static final String RW = "/api/v2/patient/rewards";

    static void register(StubServer s) {
        // each task is done today once its record (or reward) of today is there
        s.route("POST", RW + "/task", true, r -> {
            String today = J.today();
            JsonArray tasks = new JsonArray();
            tasks.add(task(1, "アプリにログイン", "毎日ログインすると1ポイント", today.equals(r.user.loggedInOn)));
            tasks.add(task(2, "食事を記録", "その日の食事を記録すると1ポイント", r.user.foods.containsKey(today)));
            tasks.add(task(3, "血圧を記録", "その日の血圧を記録すると1ポイント", hasDay(r.user, "blood_pressures", today)));
            tasks.add(task(4, "体重を記録", "その日の体重を記録すると1ポイント", hasDay(r.user, "weights", today)));
            return tasks;
        });

        // points earned less points spent ("expend"); nothing expires here
        s.route("POST", RW + "/total", true, r -> {
            int total = 0;
            for (JsonObject w : r.user.rewards) {
                int p = J.integer(w, "point", 0);
                total += "expend".equals(J.str(w, "action")) ? -p : p;
            }
            return J.o("total_point", total, "lost_rewards", new JsonArray());
        });

        s.route("POST", RW + "/uuid", true, r -> {
            String uuid = J.str(r.obj(), "uuid");
            if (uuid == null || uuid.isEmpty()) throw StubServer.error(400, "uuid required");
            r.user.rewardUuid = uuid;
            return J.o("uuid", uuid);
        });
    }

    private static JsonObject task(int number, String name, String description, boolean rewarded) {
        return J.o("number", number, "task_name", name, "task_description", description, "task_reward", rewarded);
    }

    private static boolean hasDay(State.User u, String kind, String date) {
        return u.days.containsKey(kind) && u.days.get(kind).containsKey(date);
    }
}

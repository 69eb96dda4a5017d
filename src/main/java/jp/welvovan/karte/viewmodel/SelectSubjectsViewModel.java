/*
 * Holds subject code and name pairs and flattens the names into a list for display. The nested
 * listener declares only a success callback and an error callback that takes an
 * IllegalArgumentException.
 */
package jp.welvovan.karte.viewmodel;

import java.util.ArrayList;

/**
 * 診療科選択ViewModel。
 *
 * <p>診療科コード/名称のペアを保持し、選択肢として提示するための補助メソッドを提供します。</p>
 */
public final class SelectSubjectsViewModel {

    public static final class SubjectEntry {
        public String code;
        public String name;
    }

    public ArrayList<SubjectEntry> subjects;
    public SelectSubjectsListener listener;

    /**
     * UI表示用に診療科名称の配列を生成します。
     *
     * @return モデルが保持する診療科名称のリスト
     */
    public ArrayList<String> getSubjectNames() {
        ArrayList<String> names = new ArrayList<>();
        // A null list gives a new, empty list instead of null. Names keep the order of subjects.
        if (subjects == null) return names;
        for (SubjectEntry it : subjects) {
            names.add(it.name);
        }
        return names;
    }

    /**
     * 診療科一覧の取得結果を通知するリスナー。
     */
    public interface SelectSubjectsListener {
        void onSuccess();
        void onError(IllegalArgumentException e);
    }
}

/*
 * Lists subjects loaded from resource string arrays, plus a final "no subject" entry, and returns
 * the tapped entry's code and name to the caller as an activity result. The view model holds the
 * list. Its listener, set before loading starts, refreshes the adapter on success or shows a load
 * error on failure.
 */
package jp.welvovan.karte.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import jp.welvovan.karte.R;
import jp.welvovan.karte.viewmodel.SelectSubjectsViewModel;

public class SelectSubjectsActivity extends BaseToolbarActivity {
    public SelectSubjectsViewModel viewModel;
    public ArrayAdapter<String> adapter;

    @Override
    public final String getTitleText() {
        return getString(R.string.title_select_subject);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new SelectSubjectsViewModel();
        viewModel.subjects = new ArrayList<>();
        // A tapped position past the end of the list returns an empty code and name; otherwise the
        // entry at that position is returned with RESULT_OK and the screen closes.
        final ListView listView = findViewById(R.id.select_subject_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(
                        "subjectCode",
                        position < viewModel.subjects.size() ? viewModel.subjects.get(position).code : "");
                intent.putExtra(
                        "subjectName",
                        position < viewModel.subjects.size() ? viewModel.subjects.get(position).name : "");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The adapter is built before any subjects are loaded; onSuccess later replaces its
        // contents.
        listView.setAdapter(adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                viewModel.getSubjectNames())
        );
        viewModel.listener = new SelectSubjectsViewModel.SelectSubjectsListener() {
            @Override
            public void onSuccess() {
                // Clearing first keeps names from being listed twice if onSuccess runs again.
                adapter.clear();
                adapter.addAll(viewModel.getSubjectNames());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(IllegalArgumentException e) {
                e.printStackTrace();
                showLoadError();
            }
        };

        // Each entry of the typed array points to a string array of {code, name}
        Context context = getApplicationContext();
        TypedArray subjectArrays = context.getResources().obtainTypedArray(2130903040);
        int length = subjectArrays.length();
        for (int i = 0; i < length; i++) {
            int resourceId = subjectArrays.getResourceId(i, 0);
            // A zero or missing resource id stops loading: onError fires, the typed array is
            // recycled and onCreate returns. onSuccess is then not called and the no-subject entry
            // is not added.
            if (resourceId <= 0) {
                if (viewModel.listener != null) {
                    viewModel.listener.onError(new IllegalArgumentException());
                }
                subjectArrays.recycle();
                return;
            }
            String[] entry = context.getResources().getStringArray(resourceId);
            SelectSubjectsViewModel.SubjectEntry subject = new SelectSubjectsViewModel.SubjectEntry();
            // Each referenced array must hold at least two items, code then name; a shorter array
            // throws ArrayIndexOutOfBoundsException.
            subject.code = entry[0];
            subject.name = entry[1];
            viewModel.subjects.add(subject);
        }
        subjectArrays.recycle();

        // Appended last with an empty code. For example, with three loaded subjects it sits at
        // position 3, and tapping it returns code "" and this name.
        SelectSubjectsViewModel.SubjectEntry noSubject = new SelectSubjectsViewModel.SubjectEntry();
        noSubject.code = "";
        noSubject.name = "診療科目を指定しない";
        viewModel.subjects.add(noSubject);
        if (viewModel.listener != null) {
            viewModel.listener.onSuccess();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow goes back and is consumed here by returning true; other items go to the
        // superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}

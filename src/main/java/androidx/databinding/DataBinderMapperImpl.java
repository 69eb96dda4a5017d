/*
 * Its package-private constructor registers the app's generated mapper, so lookups reach it and
 * the mappers it collects.
 */
package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name: it merges the app's mapper (which adds the mappers of
 * the data-binding base adapters and of Epoxy's data-binding module through collectDependencies).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new jp.welvovan.karte.DataBinderMapperImpl());
    }
}

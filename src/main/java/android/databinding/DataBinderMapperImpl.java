/*
 * Builds the merged binding lookup from a single delegate, the app package's mapper, added once
 * when constructed.
 */
package android.databinding;

/**
 * DataBindingUtil creates this class by name. It hands the lookups to the app's mapper, which
 * brings in the adapters library's mapper through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.cysarex.ichebao.DataBinderMapperImpl());
    }
}

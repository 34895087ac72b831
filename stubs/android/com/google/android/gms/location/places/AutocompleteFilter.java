// Stand-in for Google Play services' AutocompleteFilter: the kind of place a search should prefer (not kept; the stand-in search does not filter).
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    public static final int TYPE_FILTER_ESTABLISHMENT = 34;

    private AutocompleteFilter() {
    }

    public static final class Builder {
        public Builder() {
        }

        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}

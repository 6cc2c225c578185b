package io.github.caldavex.view.treeview;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int tag_measured_width = 2131363035;

        private id() {
        }
    }
}

/*
 * Holds integer identifiers as public static final fields of one nested class, so other code can
 * refer to each value by field name instead of by number; nothing here computes or changes them.
 */
package android.support.e;

public final class j {

	/**
	 * Has no methods; every field is set once during class initialization and only read
	 * afterwards.
	 */
	public static final class a_2 {
		public static final int action_container = 2131230736;
		public static final int action_divider = 2131230738;
		public static final int action_image = 2131230739;
		public static final int action_text = 2131230745;
		public static final int actions = 2131230746;
		public static final int async = 2131230754;
		public static final int blocking = 2131230765;
		public static final int chronometer = 2131230788;
		public static final int forever = 2131230837;
		public static final int ghost_view = 2131230839;
		public static final int icon = 2131230845;
		public static final int icon_group = 2131230846;
		public static final int info = 2131230852;
		public static final int italic = 2131230854;
		public static final int line1 = 2131230878;
		public static final int line3 = 2131230879;
		public static final int normal = 2131230924;
		public static final int notification_background = 2131230925;
		public static final int notification_main_column = 2131230926;
		public static final int notification_main_column_container = 2131230927;
		public static final int parent_matrix = 2131230935;
		public static final int right_icon = 2131230946;
		public static final int right_side = 2131230947;
		public static final int save_image_matrix = 2131230950;
		/**
		 * Has no initializer here and is assigned in the static block below, so unlike the inline
		 * fields it is not a compile-time constant: code that reads it fetches the value from this
		 * class at run time instead of having the number copied in when it is compiled.
		 */
		public static final int save_non_transition_alpha;
		public static final int save_scale_type = 2131230952;
		public static final int tag_transition_group = 2131231005;
		public static final int tag_unhandled_key_event_manager = 2131231006;
		public static final int tag_unhandled_key_listeners = 2131231007;
		public static final int text = 2131231025;
		public static final int text2 = 2131231027;
		public static final int time = 2131231035;
		public static final int title = 2131231036;
		/**
		 * Also assigned in the static block, with the same run-time lookup as
		 * save_non_transition_alpha.
		 */
		public static final int transition_current_scene;
		public static final int transition_layout_save;
		public static final int transition_position = 2131231045;
		public static final int transition_scene_layoutid_cache = 2131231046;
		public static final int transition_transform = 2131231047;

		static {
			// The language requires each of these blank finals to be assigned exactly once before
			// initialization ends, and it checks this at compile time.
			save_non_transition_alpha = 2131230951;
			transition_current_scene = 2131231043;
			transition_layout_save = 2131231044;
		}
	}

}

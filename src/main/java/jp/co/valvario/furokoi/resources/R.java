package jp.co.valvario.furokoi.resources;

public final class R {

    public static final class raw {

        // 0x7f090000
        public static final int alarm = 0x7f090000;

        // 0x7f090001
        public static final int app_icon_and = 0x7f090001;

        // 0x7f090002
        public static final int wakeup = 0x7f090002;

        /** This utility class contains constants that are used for the R.
         *  R資源にアクセスする際に使用する各種定数を定義したユーティリティクラスです。
         */
        private raw() {
            super();
        }

    }

    /** This utility class contains constants that are used for the R.
     *  R資源にアクセスする際に使用する各種定数を定義したユーティリティクラスです。
     */
    private R() {
        super();
    }

}

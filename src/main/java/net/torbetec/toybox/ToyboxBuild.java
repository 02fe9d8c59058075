/*
 * Holds the build target as an enum value fixed in source. Nothing in this class changes it at
 * runtime.
 */
package net.torbetec.toybox;

/**
 * ターゲット管理クラス
 *
 */
public class ToyboxBuild {

    /**
     * ターゲット定数
     *
     */
    public enum Target {
        Debug,
        Dev1,
        Dev1GL,
        DevP,
        QA1,
        QA1GL,
        Alpha,
        Beta,
        Review1,
        Production,
        ProductionGL
    }

    /*********************************************
     * ***** User Setting ************************
     *********************************************/
    private static Target sTarget = Target.ProductionGL;

    /**
     * Returns the target set in source, here ProductionGL.
     */
    public static Target getTarget() { return sTarget; }
}

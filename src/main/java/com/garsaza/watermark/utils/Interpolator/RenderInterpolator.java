/*
 * Supplies easing curves that turn an elapsed duration within total into a progress ratio running
 * from 0 at the start to 1 at the end. Each nested class wraps one curve behind IInterpolator. A
 * few static helpers are shared: the bounce classes build on easeOutBounce, and the elastic
 * formulas use the 2π constant L_PI_N2. Every formula first divides duration by total, or by half
 * of it for the in-out curves, so total must be nonzero and duration is expected within 0..total.
 * The back and elastic curves go below 0 or above 1 between their endpoints.
 */
package com.garsaza.watermark.utils.Interpolator;

public class RenderInterpolator {

    /**
     * Bounce that rises from 0 by mirroring easeOutBounce in both time and value.
     */
    static public class ChartEasingOptionEaseInBounce implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            return RenderInterpolator.easeInBounce(duration, total);
        }
    }

    static public class ChartEasingOptionEaseOutBounce implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            return RenderInterpolator.easeOutBounce(duration, total);
        }
    }

    /**
     * The first half runs easeInBounce at double speed, scaled to 0..0.5. The second half runs
     * easeOutBounce from time 0, scaled to 0.5..1. At duration = total/2 the second branch gives
     * easeOutBounce(0)*0.5+0.5 = 0.5.
     */
    static public class ChartEasingOptionEaseInOutBounce implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            if (duration < total / 2.) {
                return RenderInterpolator.easeInBounce(duration * 2., total) * .5;
            }
            return RenderInterpolator.easeOutBounce(duration * 2. - total, total) * .5 + 1. * .5;
        }
    }

    /**
     * At duration 0 this evaluates the last bounce piece at its end, where it equals 1.0, so the
     * result is 0.
     */
    static public double easeInBounce(double duration, double total) {
        return 1.0 - easeOutBounce(total - duration, total);
    }


    /**
     * Normalizes to t = duration/total and picks one of four parabolas split at 1/2.75, 2/2.75 and
     * 2.5/2.75. Because 7.5625 is 2.75 squared, the first piece climbs from 0 to 1, and each later
     * piece starts and ends at 1 while dipping to .75, .9375 or .984375. For example, t = 0.5
     * falls in the second piece and gives 7.5625*(0.5-1.5/2.75)^2+.75 = 0.765625.
     */
    static public double easeOutBounce(double duration, double total) {
        if ((duration /= total) < (1. / 2.75)) {
            return 7.5625 * duration * duration;
        } else if (duration < (2. / 2.75)) {
            return 7.5625 * (duration -= (1.5 / 2.75)) * duration + .75;
        } else if (duration < (2.5 / 2.75)) {
            return 7.5625 * (duration -= (2.25 / 2.75)) * duration + .9375;
        } else {
            return 7.5625 * (duration -= (2.625 / 2.75)) * duration + .984375;
        }
    }

    /**
     * p = 0.3*total is the oscillation period in time units, and s = asin(1)*p/2π = p/4 is the
     * phase shift. The amplitude 2^(-10t) shrinks toward the end. The early return at t = 1 pins
     * the end, since the formula there gives 1 + 2^(-10)*sin(π/6), about 1.0005.
     */
    static public double easeOutElastic(double duration, double total) {
        if (duration == 0) {
            return 0.0;
        }
        if ((duration /= total) == (1.)) {
            return 1.0;
        }
        double p = (0.3 * total);
        double s = (Math.asin(1) * (p / L_PI_N2));

        return (Math.pow(2., -10 * duration) * Math.sin((duration * total - s) * L_PI_N2 / p) + 1);
    }

    /**
     * Quadratic ease-in t squared, so duration = total/2 gives 0.25.
     */
    static public double easeInQuad(double duration, double total) {
        return ((duration /= total) * duration);
    }

    /**
     * Computes t(2 - t), written as (t - 2)·(-t), so t = 0.5 gives 0.75.
     */
    static public double easeOutQuad(double duration, double total) {
        duration /= total;
        return (duration - 2.) * -duration;
    }

    /**
     * In-out back curve with the overshoot 1.70158 scaled by 1.525, measured in half-total units,
     * so values below 1 belong to the first half.
     */
    static public class ChartEasingOptionEaseInOutBack implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            double s = 1.70158;
            if ((duration /= total / 2.) < 1) {
                // Java evaluates operands left to right, so the trailing s already holds the
                // scaled overshoot. At duration = total/2 the other branch gives
                // 0.5·(1·(-(s+1)+s)+2) = 0.5.
                return .5 * (duration * duration * (((s *= (1.525)) + 1) * duration - s));
            }
            return .5 * ((duration -= 2.) * duration * (((s *= (1.525)) + 1) * duration + s) + 2.);
        }
    }

    /**
     * Shifts to u = t - 1 and returns u²((s+1)u + s) + 1. This gives 0 at the start and 1 at the
     * end, and about 1.046 at t = 0.8.
     */
    static public class ChartEasingOptionEaseOutBack implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            double s = 1.70158;
            return ((duration = duration / total - (1.)) * duration * (((s) + 1) * duration + s) + 1.);
        }
    }

    /**
     * t²((s+1)t - s) dips below 0 first, giving about -0.088 at t = 0.5, before reaching 1 at t =
     * 1.
     */
    static public class ChartEasingOptionEaseInBack implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            double s = 1.70158;
            return (duration /= total) * duration * (((s) + 1) * duration - s);
        }
    }

    /**
     * Uses half-total units and pins the ends to exact 0 and 1. a = 0.45·total acts as the period,
     * p = a/2π, and s = asin(1)·p = a/4 is the phase shift. The first half is
     * -0.5·2^(10(t-1))·sin(...) and the second is 0.5·2^(-10(t-1))·sin(...)+1.
     */
    static public class ChartEasingOptionEaseInOutElastic implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            if (duration == 0) {
                return 0.0;
            }
            if ((duration /= total / 2.) == (2.)) {
                return 1.0;
            }
            double a = total * (0.3 * 1.5);
            double p = (a) / L_PI_N2;
            double s = (Math.asin(1) * p);

            if (duration < 1.) {
                return -.5 * (Math.pow(2., 10 * (duration -= 1.)) * Math.sin((duration * total - s) * L_PI_N2 / a));
            }
            return Math.pow(2., -10 * (duration -= 1.)) * Math.sin((duration * total - s) * L_PI_N2 / a) * .5 + 1.0;
        }
    }

    /**
     * Same formula as the static easeOutElastic, exposed through IInterpolator.
     */
    static public class ChartEasingOptionEaseOutElastic implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            if (duration == 0) {
                return 0.0;
            }
            if ((duration /= total) == (1.)) {
                return 1.0;
            }
            double p = (0.3 * total);
            double s = (Math.asin(1) * (p / L_PI_N2));

            return (Math.pow(2., -10 * duration) * Math.sin((duration * total - s) * L_PI_N2 / p) + 1);
        }
    }

    /**
     * The amplitude 2^(10(t-1)) grows toward the end, so the curve oscillates around 0 with rising
     * swings. Just before the end the sine term approaches -1, which the leading minus turns into
     * 1.
     */
    static public class ChartEasingOptionEaseInElastic implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            if (duration == 0) {
                return 0.0;
            }
            if ((duration /= total) == (1.)) {
                return 1.0;
            }
            double p = total * (0.3);
            double s = (Math.asin(1) * (p / L_PI_N2));
            return -(Math.pow(2., 10 * (duration -= 1.)) * Math.sin((duration * total - s) * L_PI_N2 / p));
        }
    }

    /**
     * Two quarter circles in half-total units. A duration outside 0..total makes the square-root
     * argument negative, so Math.sqrt returns NaN.
     */
    static public class ChartEasingOptionEaseInOutCirc implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            if ((duration /= total / 2.) < 1) {
                return -.5 * (Math.sqrt(1. - (duration) * (duration)) - 1.);
            }
            return .5 * (Math.sqrt(1. - (duration -= 2.) * (duration)) + 1.);
        }
    }

    /**
     * sqrt(1 - (t-1)²) rises fast at first, and t = 0.5 gives about 0.866.
     */
    static public class ChartEasingOptionEaseOutCirc implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            return Math.sqrt(1. - (duration = duration / total - (1.)) * (duration));
        }
    }

    /**
     * 1 - sqrt(1 - t²), so t = 0.5 gives about 0.134.
     */
    static public class ChartEasingOptionEaseInCirc implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            return -(Math.sqrt(1. - (duration /= total) * duration) - 1.);
        }
    }

    /**
     * The ends are pinned because the two formulas give about 0.0005 at duration 0 and about
     * 0.9995 at duration total.
     */
    static public class ChartEasingOptionEaseInOutExpo implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            if (duration == 0) {
                return 0.0;
            }
            if (duration == total) {
                return 1.0;
            }
            if ((duration /= total / 2.) < 1) {
                return .5 * Math.pow(2., 10 * (duration - 1.));
            }
            return .5 * (-Math.pow(2., -10 * (duration - 1)) + 2.);
        }
    }

    /**
     * Only the end needs pinning: t = 0 already gives exactly 0, while t = 1 would give about
     * 0.999.
     */
    static public class ChartEasingOptionEaseOutExpo implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            if (duration == total) {
                return 1.0;
            }
            return -Math.pow(2., -10 * duration / total) + 1.;
        }
    }

    /**
     * 2^(10(t-1)) is about 0.001 at t = 0, hence the zero check; t = 1 gives exactly 1.
     */
    static public class ChartEasingOptionEaseInExpo implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            return (duration == 0) ? 0.0 : Math.pow(2., 10 * ((duration / total) - 1.));
        }
    }

    /**
     * (1 - cos(πt))/2 is symmetric about the middle, where t = 0.5 gives 0.5.
     */
    static public class ChartEasingOptionEaseInOutSine implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            return -.5 * (Math.cos(duration / total * Math.PI) - 1.);
        }
    }

    /**
     * sin(πt/2), a quarter sine wave rising from 0 to 1.
     */
    static public class ChartEasingOptionEaseOutSine implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            return Math.sin(duration / total * Math.PI / 2.);
        }
    }

    /**
     * 1 - cos(πt/2), slow at the start and steepest at the end.
     */
    static public class ChartEasingOptionEaseInSine implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            return -Math.cos(duration / total * Math.PI / 2.) + 1.;
        }
    }

    /**
     * The first half is 0.5·t⁵ and the second is 0.5·((t-2)⁵ + 2), with t in half-total units, so
     * both meet at 0.5 in the middle.
     */
    static public class ChartEasingOptionEaseInOutQuint implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            if ((duration /= total / 2.) < 1)
                return .5 * (duration * duration * duration * duration * duration);
            return .5 * ((duration -= 2.) * duration * duration * duration * duration + 2.);
        }
    }

    /**
     * (t-1)⁵ + 1, which ends flat at 1.
     */
    static public class ChartEasingOptionEaseOutQuint implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            return ((duration = duration / total - (1.)) * duration * duration * duration * duration + 1.);
        }
    }

    static public class ChartEasingOptionEaseInQuint implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            return (duration /= total) * duration * duration * duration * duration;
        }
    }

    /**
     * The division runs before the test, so both branches see t in half-total units. The second
     * branch is 1 - 0.5·(t-2)⁴ with its sign folded in.
     */
    static public class ChartEasingOptionEaseInOutQuart implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            return (duration /= total / 2) < 1 ? 0.5 * duration * duration * duration * duration : -0.5 * ((duration -= 2) * duration * duration * duration - 2);
        }
    }

    static public class ChartEasingOptionEaseOutQuart implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            return -((duration = duration / total - 1) * duration * duration * duration - 1);
        }
    }

    /**
     * t⁴, so t = 0.5 gives 0.0625.
     */
    static public class ChartEasingOptionEaseInQuart implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            return (duration /= total) * duration * duration * duration;
        }
    }

    /**
     * duration = total/4 makes t = 0.5 and returns 0.5·0.125 = 0.0625.
     */
    static public class ChartEasingOptionEaseInOutCubic implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            return (duration /= total / 2) < 1 ? 0.5 * duration * duration * duration : 0.5 * ((duration -= 2) * duration * duration + 2);
        }
    }

    /**
     * (t-1)³ + 1, which ends flat at 1.
     */
    static public class ChartEasingOptionEaseOutCubic implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            return (duration = duration / total - 1) * duration * duration + 1;
        }
    }

    static public class ChartEasingOptionEaseInCubic implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            return (duration /= total) * duration * duration;
        }
    }

    static public class ChartEasingOptionEaseInOutQuad implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            if ((duration /= total / 2.) < 1) {
                return .5 * duration * duration;
            }
            // --duration lowers t by one before the product, giving -0.5·((t-1)(t-3) - 1). For
            // example, t = 1.5 gives -0.5·(-0.75 - 1) = 0.875.
            return -.5 * ((--duration) * (duration - 2.) - 1.);
        }
    }

    static public class ChartEasingOptionEaseOutQuad implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            // Same t(2 - t) as easeOutQuad, computed without changing duration.
            return -duration / total * (duration / total - 2.);
        }
    }

    static public class ChartEasingOptionEaseInQuad implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            return ((duration /= total) * duration);
        }
    }

    /**
     * Plain ratio duration/total with no easing.
     */
    static public class ChartEasingOptionLinear implements IInterpolator {
        @Override
        public double getValue(double duration, double total) {
            return duration / total;
        }
    }


    /**
     * A full turn, 2π, used by the elastic curves to turn a time offset over a period into
     * radians.
     */
    static private final double L_PI_N2 = (Math.PI * 2.);

}

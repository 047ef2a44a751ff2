package quadavel.quick.dialer.speed.adapters;

/**
 * Holds the click listener type of the search suggestion rows (PredictionView).
 */
public class PredictionAdapter {

    public interface OnNumberClickListener {
    }
}

// Stand-in for Retrofit 1's RetrofitError (moved to its own package): an unchecked failure of a call.
package support_retrofit;

public class RetrofitError extends RuntimeException {
}

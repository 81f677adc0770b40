package com.weltaren.air;

import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Adapts a Performer to FREFunction so that every bridged call shares one failure path: exceptions
 * become a toast and a null result rather than reaching Air.
 */
public class FunctionExecutor implements FREFunction {
	

	/**
	 * Functional logic of an Air function.
	 * The logic is separated in the method perform.
	 * The returned string is passed back to Air wrapped in an Air object.
	 */
	public interface Performer {
		String perform(FREObject[] args) throws Exception;
	}

	private final Performer performer;

	/**
	 * @param performer, wrapped JAVA-implementation of a called AIR-function
	 */
	public FunctionExecutor(Performer performer) {
		super();
		this.performer = performer;
	}

	/**
	 * Provides a default behavior for Air functions preventing an Air-exception to escalate.
	 * @arg ctx, the Air context and argv, the function arguments
	 * @return the (wrapped) string value returned from the perform method, or null if perform failed
	 */
	public FREObject call(FREContext ctx, FREObject[] argv) {
		FREObject result = null;
		try {
			result = FREObject.newObject(performer.perform(argv));
		} catch (Exception e) {
			// This catches any Exception from perform or from wrapping its result. The Air caller
			// then receives null.
			Toast.makeText(ctx.getActivity(), "perform() failed: " + e.toString(), Toast.LENGTH_SHORT).show();
		}
		return result;
	}
}

package d.android.base.reflection;

import static org.junit.Assert.*;

import d.android.base.activity.DApp;
import d.android.settlers1.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DReflectionTest {

	/** Methods called by name with boxed, primitive and null arguments; resource string names. */
	@Test
	public void invokeByName() {
		assertEquals(2, DReflection.invoke("hello", "indexOf", "l"));
		assertEquals("ello", DReflection.invoke("hello", "substring", 1));
		// The int 1 is matched to a primitive int parameter, and the char result comes back boxed.
		assertEquals('e', DReflection.invoke("hello", "charAt", 1));
		// A null argument still finds equals(Object).
		assertEquals(false, DReflection.invoke("hello", "equals", (Object) null));
		for (String name : new String[] {"indexOf", "lastIndexOf", "substring", "startsWith"}) {
			Object arg = name.equals("substring") ? (Object) 1 : "l";
			// For overloaded names, the type of the argument picks the one-parameter overload.
			assertEquals(name, 1, DReflection.getMethod("hello", name, arg).getParameterTypes().length);
		}
		// Null cannot fill charAt's int parameter, so no method is found.
		assertNull(DReflection.getMethod("hello", "charAt", (Object) null));
		try {
			// invoke throws on an unknown name, while getMethod returns null.
			DReflection.invoke("hello", "noSuchMethod");
			fail("unknown method");
		} catch (RuntimeException expected) {
		}
		assertTrue(Arrays.asList(DReflection.getResStringNames(R.class)).contains("app_name"));
	}
}

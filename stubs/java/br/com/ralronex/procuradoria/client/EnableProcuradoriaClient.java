// Stand-in for the maker's procuradoria client library (not served by any registry): the enabling
// annotation. No procuradoria client is referenced by the project, so it enables nothing.
package br.com.ralronex.procuradoria.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EnableProcuradoriaClient {
}

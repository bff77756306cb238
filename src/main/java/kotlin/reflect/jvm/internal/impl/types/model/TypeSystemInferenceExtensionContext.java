/*
 * Declares an inference context that joins the common-supertypes and base type-system contexts and
 * carries static default bodies for the queries it inherits. Each DefaultImpls method takes the
 * context as $this and passes each marker argument to k_2.f with a label string. It then forwards
 * the same arguments unchanged to the same-named method in TypeSystemContext.DefaultImpls and
 * returns that result as is. No method here adds logic, so every answer comes from
 * TypeSystemContext's defaults, evaluated against the $this context.
 */
package kotlin.reflect.jvm.internal.impl.types.model;

import java.util.List;

import kotlin.h0.d.k_2;

public interface TypeSystemInferenceExtensionContext extends TypeSystemCommonSuperTypesContext, TypeSystemContext {

    /**
     * The methods are static, so the context must be passed explicitly as the first argument,
     * $this.
     */
    public static final class DefaultImpls {
        public static List<SimpleTypeMarker> fastCorrespondingSupertypes(TypeSystemInferenceExtensionContext $this, SimpleTypeMarker simpleTypeMarker, TypeConstructorMarker typeConstructorMarker) {
            // The labels follow one scheme: the receiver marker is labelled $this$ plus the method
            // name, and other parameters go by their own name.
            k_2.f(simpleTypeMarker, "$this$fastCorrespondingSupertypes");
            k_2.f(typeConstructorMarker, "constructor");
            // Both markers are handed on unchanged, and the list is returned as the delegate built
            // it.
            return TypeSystemContext.DefaultImpls.fastCorrespondingSupertypes($this, simpleTypeMarker, typeConstructorMarker);
        }

        public static TypeArgumentMarker get(TypeSystemInferenceExtensionContext $this, TypeArgumentListMarker typeArgumentListMarker, int i) {
            k_2.f(typeArgumentListMarker, "$this$get");
            // Only the list marker goes to k_2.f, and the int i is forwarded unexamined, so the
            // delegate alone decides what any index returns.
            return TypeSystemContext.DefaultImpls.get($this, typeArgumentListMarker, i);
        }

        public static TypeArgumentMarker getArgumentOrNull(TypeSystemInferenceExtensionContext $this, SimpleTypeMarker simpleTypeMarker, int i) {
            // As in get, i is not passed to k_2.f and reaches the delegate as given.
            k_2.f(simpleTypeMarker, "$this$getArgumentOrNull");
            return TypeSystemContext.DefaultImpls.getArgumentOrNull($this, simpleTypeMarker, i);
        }

        /**
         * Every boolean query from here through isNothing follows the same two steps: one k_2.f
         * call on the marker, then a direct return of the delegate's answer.
         */
        public static boolean hasFlexibleNullability(TypeSystemInferenceExtensionContext $this, KotlinTypeMarker kotlinTypeMarker) {
            k_2.f(kotlinTypeMarker, "$this$hasFlexibleNullability");
            return TypeSystemContext.DefaultImpls.hasFlexibleNullability($this, kotlinTypeMarker);
        }

        /**
         * Takes a SimpleTypeMarker, as does isIntegerLiteralType, while the other predicates take
         * a KotlinTypeMarker.
         */
        public static boolean isClassType(TypeSystemInferenceExtensionContext $this, SimpleTypeMarker simpleTypeMarker) {
            k_2.f(simpleTypeMarker, "$this$isClassType");
            return TypeSystemContext.DefaultImpls.isClassType($this, simpleTypeMarker);
        }

        public static boolean isDefinitelyNotNullType(TypeSystemInferenceExtensionContext $this, KotlinTypeMarker kotlinTypeMarker) {
            k_2.f(kotlinTypeMarker, "$this$isDefinitelyNotNullType");
            return TypeSystemContext.DefaultImpls.isDefinitelyNotNullType($this, kotlinTypeMarker);
        }

        public static boolean isDynamic(TypeSystemInferenceExtensionContext $this, KotlinTypeMarker kotlinTypeMarker) {
            k_2.f(kotlinTypeMarker, "$this$isDynamic");
            return TypeSystemContext.DefaultImpls.isDynamic($this, kotlinTypeMarker);
        }

        public static boolean isIntegerLiteralType(TypeSystemInferenceExtensionContext $this, SimpleTypeMarker simpleTypeMarker) {
            k_2.f(simpleTypeMarker, "$this$isIntegerLiteralType");
            return TypeSystemContext.DefaultImpls.isIntegerLiteralType($this, simpleTypeMarker);
        }

        public static boolean isMarkedNullable(TypeSystemInferenceExtensionContext $this, KotlinTypeMarker kotlinTypeMarker) {
            k_2.f(kotlinTypeMarker, "$this$isMarkedNullable");
            return TypeSystemContext.DefaultImpls.isMarkedNullable($this, kotlinTypeMarker);
        }

        public static boolean isNothing(TypeSystemInferenceExtensionContext $this, KotlinTypeMarker kotlinTypeMarker) {
            k_2.f(kotlinTypeMarker, "$this$isNothing");
            return TypeSystemContext.DefaultImpls.isNothing($this, kotlinTypeMarker);
        }

        /**
         * Takes a KotlinTypeMarker and returns a SimpleTypeMarker. upperBoundIfFlexible below has
         * the same shape and differs only in the delegate called.
         */
        public static SimpleTypeMarker lowerBoundIfFlexible(TypeSystemInferenceExtensionContext $this, KotlinTypeMarker kotlinTypeMarker) {
            k_2.f(kotlinTypeMarker, "$this$lowerBoundIfFlexible");
            return TypeSystemContext.DefaultImpls.lowerBoundIfFlexible($this, kotlinTypeMarker);
        }

        public static int size(TypeSystemInferenceExtensionContext $this, TypeArgumentListMarker typeArgumentListMarker) {
            k_2.f(typeArgumentListMarker, "$this$size");
            return TypeSystemContext.DefaultImpls.size($this, typeArgumentListMarker);
        }

        /**
         * The returned TypeConstructorMarker is the type that fastCorrespondingSupertypes takes as
         * its constructor argument.
         */
        public static TypeConstructorMarker typeConstructor(TypeSystemInferenceExtensionContext $this, KotlinTypeMarker kotlinTypeMarker) {
            k_2.f(kotlinTypeMarker, "$this$typeConstructor");
            return TypeSystemContext.DefaultImpls.typeConstructor($this, kotlinTypeMarker);
        }

        public static SimpleTypeMarker upperBoundIfFlexible(TypeSystemInferenceExtensionContext $this, KotlinTypeMarker kotlinTypeMarker) {
            k_2.f(kotlinTypeMarker, "$this$upperBoundIfFlexible");
            return TypeSystemContext.DefaultImpls.upperBoundIfFlexible($this, kotlinTypeMarker);
        }
    }
}

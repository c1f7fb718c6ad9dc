/*
 * Outcomes of an unlock attempt, each carrying a Portuguese message; only Success has none.
 */
package app.ui;

public enum UnlockResult {
    Success(null),
    Wrong("Código inválido."),
    Locked("Muitas tentativas. Tente de novo em 15 minutos."),
    NotPaired("Aparelho ainda não pareado.");

    public final String message;

    UnlockResult(String message) {
        this.message = message;
    }
}

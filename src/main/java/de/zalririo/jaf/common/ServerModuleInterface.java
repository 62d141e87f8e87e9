package de.zalririo.jaf.common;

/**
 * Kennzeichnet die Schnittstelle eines Server-Moduls, das vom Client aus
 * angesprochen werden kann. Jedes Modul definiert seine Registrierungs ID
 * als Konstante <code>ID</code>.
 */
public interface ServerModuleInterface
{
}

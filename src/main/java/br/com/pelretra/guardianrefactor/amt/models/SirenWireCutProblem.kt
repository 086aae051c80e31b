/*
 * Stateless AlarmProblem subclass that only passes constant 1 to its constructor.
 */
package br.com.pelretra.guardianrefactor.amt.models

class SirenWireCutProblem : AlarmProblem(1)

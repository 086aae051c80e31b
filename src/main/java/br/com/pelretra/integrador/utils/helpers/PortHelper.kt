package br.com.pelretra.integrador.utils.helpers

object PortHelper {

    /**
     * Verifica se a porta informada [port] é válida
     *
     * @param port Porta a ser verificada
     * @return True se a porta for válida ou false, caso contrário
     */
    fun isValidServicePort(port: CharSequence): Boolean {
        // Text that is not a number, or is out of Int range, becomes 0 and is rejected.
        return isValidServicePort(port.toString().toIntOrNull() ?: 0)
    }

    /**
     * Verifica se a porta informada [port] é válida
     *
     * @param port Porta a ser verificada
     * @return True se a porta for válida ou false, caso contrário
     */
    fun isValidServicePort(port: Int): Boolean {
        // Port 0 is excluded. 65535 is the largest TCP/UDP port.
        return port in 1..65535
    }
}

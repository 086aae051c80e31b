package br.com.pelretra.guardianrefactor.modules.group.groupManagement

/**
 * Interface de callback entre as Views deste Adapter e a Activity hospedeira (GroupsActivity).
 */
interface GroupCardListener {
    /**
     * Chamado quando a opção de edição do OverflowMenu ou o clique geral do Card é acionado.
     * O ID é repassado para que a Activity possa abrir o FullScreenDialog corretamente.
     */
    fun onClickEdit(groupId: Int)

    /**
     * Chamado quando a opção de exclusão é escolhida no OverflowMenu (PopupMenu).
     */
    fun onClickDelete(groupId: Int)
}

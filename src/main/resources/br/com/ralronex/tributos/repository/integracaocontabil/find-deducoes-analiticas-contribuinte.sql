-- Deductions granted to taxpayers: the items with a deduction of the entidade's accounting lots
-- accounted (CONTABILIZADO) on the days of the period, with the taxpayer, tributo, reason and the
-- deduction's operation type.
select lotecontabil.datalote as dataDeducao,
       lotecontabil.tipolote as tipoMovimento,
       case when pessoa.tipopessoa = 'J' then 'JURIDICA'
            when pessoa.tipopessoa = 'F' then 'FISICA'
       end as tipoPessoa,
       pessoa.cnpj_cpf as cpfCnpj,
       pessoa.nome,
       receita.receita as codigoTributo,
       receitatipo.descricao as descricaoTipoTributo,
       case when itemcontabil.classificacaotributo = 'P' then 'PRINCIPAL'
            when itemcontabil.classificacaotributo = 'J' then 'JUROS'
            when itemcontabil.classificacaotributo = 'M' then 'MULTA'
            when itemcontabil.classificacaotributo = 'C' then 'CORRECAO'
            when itemcontabil.classificacaotributo = 'F' then 'JUROS_FINANCIAMENTO'
       end as classificacaoTributo,
       itemcontabil.situacaolegal as situacaoLegal,
       itemcontabil.idmotivodeducao as idMotivoDeducao,
       motivo.descricao as descricaoMotivoDeducao,
       motivo.tipodeducao as tipoDeducao,
       operacao.codigotce as codigoTipoOperacaoDeducao,
       itemcontabil.valortributo as valorTributo,
       itemcontabil.valordeducao as valorDeducao
  from loteitemintegracaocontabil itemcontabil
  join loteintegracaocontabil lotecontabil
    on lotecontabil.id = itemcontabil.idlote
  left join pessoa
    on pessoa.pessoa = itemcontabil.pessoa
  left join tribreceita receita
    on receita.idkey = itemcontabil.idtributo
  left join tribreceitatipo receitatipo
    on receitatipo.tiporeceita = receita.tiporeceita
  left join tribmotivodesconto motivo
    on motivo.motivodesconto = itemcontabil.idmotivodeducao
  left join tipooperacaotce operacao
    on operacao.idtipooperacaotce = itemcontabil.idtipooperacaodeducao
 where lotecontabil.entidade = :entidade
   and lotecontabil.situacaointegracaocontabil = 'CONTABILIZADO'
   and lotecontabil.datalote between :dataInicial and :dataFinal
   and itemcontabil.valordeducao > 0
 order by lotecontabil.datalote, pessoa.nome, receita.receita, itemcontabil.id
